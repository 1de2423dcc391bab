package in.talbelor.catalogue.adapter;

/**
 * Has no members and is not a RecyclerView.Adapter.
 */
public class CheckoutAdapter {
}
