// Stand-in for Mojang's brigadier: text shown to the user, such as an error.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
