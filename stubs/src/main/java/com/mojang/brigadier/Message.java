// Stand-in for Mojang's Brigadier Message: text carried by command errors (own code).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
