// Stand-in for the player SDK's player variables, handed to plugin settings at initialization.
package com.anvato.androidsdk.player;

public class PlayerVariables {
}
