package app.market;

import app.broker.remote.IseViopClient;

/**
 * Subclass of {@link IseViopClient} that adds no members of its own.
 */
public class MarketSymbols extends IseViopClient {

}
