package identity;

/**
 * The names this app pairs under: the service name and the client name of the pairing request.
 */
public class PairingIdentity {

    private static final PairingIdentity INSTANCE = new PairingIdentity();

    private static final String SERVICE_NAME = "atvremote";
    private static final String CLIENT_NAME = "androidTvRemote";

    public static PairingIdentity getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return SERVICE_NAME;
    }

    public String getSecret() {
        return CLIENT_NAME;
    }
}
