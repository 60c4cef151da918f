// Stand-in for DataFixerUpper: only what this mod calls.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    interface Mu extends K1 {
    }

    // Stand-in hook: joins the parts into one, the function gets each part's value in order.
    <R> App<F, R> combine(List<? extends App<F, ?>> parts, Function<Object[], R> function);
}
