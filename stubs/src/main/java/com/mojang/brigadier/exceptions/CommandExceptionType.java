// Stand-in for Mojang's Brigadier CommandExceptionType: marker for kinds of command errors (own code).
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
