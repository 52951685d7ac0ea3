package me.ralmezo.pokesololeveling.api;

/** Static hook for portal interaction. */
public final class PortalInteraction {
    private PortalInteraction() {}
    /**
     * Null until a handler is installed; while it is null, using a portal on the server does
     * nothing.
     */
    public static volatile PortalInteractionHandler HANDLER = null;
}
