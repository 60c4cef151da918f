// Stand-in for DataFixerUpper: only what this mod calls.
package com.mojang.datafixers.kinds;

public interface K1 {
}
