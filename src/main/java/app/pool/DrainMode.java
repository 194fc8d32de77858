/*
 * Names three drain modes as plain enum constants that carry no behavior of their own.
 */
package app.pool;

public enum DrainMode {

    CHAINED,

    POPPING,

    APPENDING
}
