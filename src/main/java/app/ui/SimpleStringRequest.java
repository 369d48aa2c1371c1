package app.ui;

/**
 * Adds nothing to the superclass and passes url and both listeners straight through.
 */
public final class SimpleStringRequest extends o2.h {


    public SimpleStringRequest(String url,
                               n2.l_2 listener,
                               n2.k_2 errorListener) {
        super(url, listener, errorListener);
    }
}
