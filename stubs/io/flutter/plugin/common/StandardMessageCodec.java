// Stand-in for Flutter's StandardMessageCodec (host program, not served). The stand-in messenger
// passes values as this codec would decode them, so nothing is encoded here.
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
