// Stand-in for Mojang's DataFixerUpper Type: an empty placeholder type (own code).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
