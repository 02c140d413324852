// Stand-in for Firebase Remote Config's update notice (firebase-config, AAR only): only the type this project names.
package com.google.firebase.remoteconfig;

public class ConfigUpdate {
}
