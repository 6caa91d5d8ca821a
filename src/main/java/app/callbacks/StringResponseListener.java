package app.callbacks;

/**
 * Takes a String response and does nothing with it.
 */
public class StringResponseListener implements c.b.b.p.b_2<String> {

    @Override
    public void a(String response) {
    }

}
