package app.ui.papers;

public class ProductErrorListener implements c.b.b.p.a_2 {
    public final ProductChangeAdapter owner;

    public ProductErrorListener(ProductChangeAdapter productChangeAdapter) {
        this.owner = productChangeAdapter;
    }

    @Override
    public void a(c.b.b.t volleyError) {
        volleyError.printStackTrace();
        this.owner.progressDialog.dismiss();
    }
}
