// Stand-in for the settings type of the ad and promotion library com.chanel.lib (not published):
// the type of WeatherConfig.exitAdConfig, which MainActivity passes to ExitAd.show. The stand-in
// shows no exit ad, so there is nothing to configure.
package com.chanel.lib;

public class ExitAdConfig {
}
