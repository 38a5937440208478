/*
 * Abstract subclass of MarketProvider that declares nothing of its own.
 */
package app.market;

public abstract class MarketProviderBase extends MarketProvider {
}
