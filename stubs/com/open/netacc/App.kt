// Stand-in for the entry class of the downloaded push plugin (com.open.netacc, not served): the app
// only names it as the plugin's entry; no plugin is downloaded on this host.
package com.open.netacc

class App
