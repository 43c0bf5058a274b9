/*
 * Declares a single method taking an input and an output byte array.
 */
package unnamed;

public interface Transform {
    void process(byte[] input, byte[] output);
}
