// Stand-in for the showcaseview library's DismissType (not served here): the guide closes when its target view is tapped.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    targetView
}
