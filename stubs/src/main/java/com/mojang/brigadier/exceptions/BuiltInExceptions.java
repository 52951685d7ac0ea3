// Stand-in for Mojang's Brigadier built-in exception provider: the standard error kinds as static fields (own code).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/**
 * Exposes the error kinds directly, where Brigadier's class gives them through instance methods
 * reached via CommandSyntaxException.BUILT_IN_EXCEPTIONS.
 */
public final class BuiltInExceptions {
    // integerTooLow / integerTooHigh take (found, limit).
    public static final Dynamic2CommandExceptionType integerTooLow = new Dynamic2CommandExceptionType(
        (found, min) -> new LiteralMessage("Integer must not be less than " + min + ", found " + found));
    public static final Dynamic2CommandExceptionType integerTooHigh = new Dynamic2CommandExceptionType(
        (found, max) -> new LiteralMessage("Integer must not be more than " + max + ", found " + found));

    public static final SimpleCommandExceptionType readerExpectedInt =
        new SimpleCommandExceptionType(new LiteralMessage("Expected integer"));
    public static final DynamicCommandExceptionType readerInvalidInt = new DynamicCommandExceptionType(
        value -> new LiteralMessage("Invalid integer '" + value + "'"));
    public static final SimpleCommandExceptionType readerExpectedStartOfQuote =
        new SimpleCommandExceptionType(new LiteralMessage("Expected quote to start a string"));
    public static final SimpleCommandExceptionType readerExpectedEndOfQuote =
        new SimpleCommandExceptionType(new LiteralMessage("Unclosed quoted string"));
    public static final DynamicCommandExceptionType readerInvalidEscape = new DynamicCommandExceptionType(
        c -> new LiteralMessage("Invalid escape sequence '" + c + "' in quoted string"));

    public static final SimpleCommandExceptionType dispatcherUnknownCommand =
        new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
    public static final SimpleCommandExceptionType dispatcherUnknownArgument =
        new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    public static final SimpleCommandExceptionType dispatcherExpectedArgumentSeparator =
        new SimpleCommandExceptionType(new LiteralMessage(
            "Expected whitespace to end one argument, but found trailing data"));

    private BuiltInExceptions() {
    }
}
