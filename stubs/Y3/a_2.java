// Stand-in for an outside (obfuscated) class: a subject handing on to RxJava's PublishSubject.
package Y3;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.subjects.PublishSubject;

public final class a_2<T> extends Observable<T> {
    private final PublishSubject<T> subject = PublishSubject.create();

    private a_2() {
    }

    public static <T> a_2<T> O() {
        return new a_2<>();
    }

    public void onNext(T value) {
        subject.onNext(value);
    }

    public void onComplete() {
        subject.onComplete();
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        subject.subscribe(observer);
    }
}
