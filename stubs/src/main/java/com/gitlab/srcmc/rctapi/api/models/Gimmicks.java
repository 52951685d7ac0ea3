// Stand-in for RCT API's Gimmicks: plain working replacement (own code) for this mod's host.
package com.gitlab.srcmc.rctapi.api.models;

/** Which gimmicks one Pokemon may use: tera type name (null = no tera), dynamax, Z-move. */
public class Gimmicks {
    private final String teraType;
    private final boolean dynamax;
    private final boolean zMove;

    public Gimmicks(String teraType, boolean dynamax, boolean zMove) {
        this.teraType = teraType;
        this.dynamax = dynamax;
        this.zMove = zMove;
    }

    public String getTeraType() {
        return teraType;
    }

    public boolean isDynamax() {
        return dynamax;
    }

    public boolean isZMove() {
        return zMove;
    }
}
