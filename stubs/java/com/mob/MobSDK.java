/*
 * Stand-in for the MobSDK share SDK core (com.mob), which no registry here serves. It reaches no
 * service, so the user's answer to the privacy policy has nowhere to go.
 */
package com.mob;

public class MobSDK {
    public static void submitPolicyGrantResult(boolean granted) {
    }
}
