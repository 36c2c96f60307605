/*
 * Names the two calls, preVerify and verify, that log entries belong to.
 */
package com.mob.secverify.log;

public enum LogScene {
    PREVERIFY, VERIFY
}
