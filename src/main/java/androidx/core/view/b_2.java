package androidx.core.view;

import java.util.function.Predicate;

/** Tests an element against a predicate, as ListMoveUtil calls it. */
public final class b_2 {

    private b_2() {
    }

    public static <T> boolean a(Predicate<T> predicate, T element) {
        return predicate.test(element);
    }
}
