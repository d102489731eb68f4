package solnotra.zpe.core;

/**
 * A built-in command of the engine. Mode 0 is a normal call, 1 is called first with no checks, 2
 * receives the variable names and 3 is chainable.
 */
interface InternalZenithFunction {

    Object MainMethod(Object[] parameters);

    String ManualHeader();

    String ManualEntry();

    int RequiredPermissionLevel();

    byte ReturnType();

    int MinimumParameters();

    int Mode();

    String Category();
}
