/*
 * Stand-in for the MobSDK share SDK core (com.mob), which no registry here serves: it records
 * whether the user granted the privacy policy.
 */
package com.mob;

public class MobSDK {
    private static boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }
}
