/*
 * Fixed string identifiers for the optional acceleration argument that
 * `RemotePredictionService.create` sends with a remote prediction.
 */
package ai.muna.muna.beta.remote;

@SuppressWarnings("unused")
public final class RemoteAcceleration {
    public static final String AUTO = "remote_auto";
    public static final String CPU = "remote_cpu";
    public static final String A40 = "remote_a40";
    public static final String A100 = "remote_a100";
}
