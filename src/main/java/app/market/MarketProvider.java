/*
 * Abstract contract for a market provider: a package name and a list of signatures.
 */
package app.market;

import java.util.List;

public abstract class MarketProvider {

    public abstract String getPackageName();

    public abstract List getSignatures();
}
