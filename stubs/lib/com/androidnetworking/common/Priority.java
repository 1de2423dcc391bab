// Stand-in for Fast Android Networking's Priority (not served here): the one value the app uses.
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
