/*
 * Declares an empty class with no fields or methods.
 */
package in.talbelor.catalogue.adapter;

public class CheckoutAdapter {
}
