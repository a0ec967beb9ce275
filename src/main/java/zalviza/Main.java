/*
 * Entry point with an empty body; running it does nothing.
 */
package zalviza;

public class Main {

    public static void main(String[] args) {
    }
}
