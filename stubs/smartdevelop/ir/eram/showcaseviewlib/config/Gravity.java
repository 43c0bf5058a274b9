// Stand-in for the showcaseview library's Gravity (not served here): the one placement the app uses.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum Gravity {
    center
}
