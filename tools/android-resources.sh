#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml and BUILD-NOTES): puts the classes of the AndroidX
# AARs on the class path, and makes R and target/resources.ap_ with Debian's aapt from the app's
# resources and those of the AARs.
set -euo pipefail
base=$1
t=$2
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=()
for f in "$t"/aars-all/*.aar; do
  n=$(basename "$f" .aar)
  d=$t/aar/$n
  unzip -qo "$f" -d "$d"
  out=$t/test-classes
  [ -e "$t/aars/$n.aar" ] && out=$t/classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  if [ "$out" = "$t/classes" ] && [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
    # aapt 1 knows neither aapt2's <id name="x"/> nor API 31's android:lStar.
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"/d' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
# androidx.core reads ColorStateListItem_android_lStar at run time: the index of ColorStateListItem_lStar.
core=$t/generated-sources/r/androidx/core/R.java
lstar=$(grep -o 'ColorStateListItem_lStar *= *[0-9]*' "$core" | grep -o '[0-9]*$')
sed -i "0,/ColorStateListItem_lStar *=/s//ColorStateListItem_android_lStar=$lstar;\n    public static final int &/" "$core"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=us.zoom.videomeetings
EOF
