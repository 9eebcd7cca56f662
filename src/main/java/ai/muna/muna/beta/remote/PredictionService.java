package ai.muna.muna.beta.remote;

import ai.muna.muna.api.MunaClient;

/**
 * This carries remote prediction APIs in BETA
 */
@SuppressWarnings("unused")
public final class PredictionService {

    // Properties
    public final RemotePredictionService remote;

    // Initializers
    public PredictionService(MunaClient client) {
        // Remote predictions are reached through the `remote` field of this service.
        this.remote = new RemotePredictionService(client);
    }
}
