#!/usr/bin/env bash
# Starts the app under Robolectric, its host on these machines, and shows what is on screen: the
# visible texts, and target/screenshot.png where Robolectric's native graphics load (x86).
set -euo pipefail
cd "$(dirname "$0")/.."
mode=LEGACY
case "$(uname -m)" in x86_64 | amd64) mode=NATIVE ;; esac
mvn -B -q test -Dtest=ShowApp -Drobolectric.graphicsMode=$mode
