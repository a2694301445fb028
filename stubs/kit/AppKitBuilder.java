/*
 * Stand-in for the app-kit SDK (kit.AppKitBuilder) that the application configures with its
 * product id and its feature kits at start; no registry serves it. It keeps the configuration so
 * the kits can be looked up, and starts no remote service.
 */
package kit;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppKitBuilder {
    private static volatile List<Object> installedKits = Collections.emptyList();
    private static volatile String installedProductId = "";

    private final Context context;
    private String productId = "";
    private final List<Object> kits = new ArrayList<>();

    public AppKitBuilder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public AppKitBuilder withProductId(String productId) {
        this.productId = productId == null ? "" : productId;
        return this;
    }

    public AppKitBuilder withKits(List<?> kits) {
        if (kits != null) {
            this.kits.addAll(kits);
        }
        return this;
    }

    /**
     * Installs the configured kits for the process; a later build replaces them.
     */
    public void build() {
        installedProductId = productId;
        installedKits = Collections.unmodifiableList(new ArrayList<>(kits));
    }
}
