// Stand-in for Mojang's brigadier: marks a kind of command error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
