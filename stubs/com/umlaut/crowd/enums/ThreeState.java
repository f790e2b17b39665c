// Stand-in for the insight Core SDK (com.umlaut.crowd): a yes/no/unknown state as the app reads it.
package com.umlaut.crowd.enums;

public enum ThreeState {
    Enabled, Disabled, Unknown
}
