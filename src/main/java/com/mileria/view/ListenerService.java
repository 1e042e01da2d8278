package com.mileria.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.mileria.manager.RemoteFactory;
import com.mileria.manager.RemoteHttp;
import com.mileria.manager.RemoteSettings;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles Wear messages by path: one opens HomeTelec, and four send the current remote's volume or
 * channel code.
 */
public class ListenerService extends WearableListenerService {
    private RemoteSettings settings;

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (messageEvent.getPath().equals("/start-activity")) {
            Intent startIntent = new Intent(this, HomeTelec.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startIntent);
        } else if (messageEvent.getPath().equals("/vol-moins")) {
            RemoteFactory.getInstance(getApplication());
            // settings must be assigned before sendCommand, which reads it; it keeps the remote
            // from the last such message.
            settings = RemoteFactory.getCurrentRemote();
            RemoteFactory.getInstance(getApplication());
            RemoteFactory.getCurrentRemote().load(getApplication());
            sendCommand(settings.getVolumeDownCode());
        } else if (messageEvent.getPath().equals("/vol-plus")) {
            RemoteFactory.getInstance(getApplication());
            settings = RemoteFactory.getCurrentRemote();
            RemoteFactory.getInstance(getApplication());
            RemoteFactory.getCurrentRemote().load(getApplication());
            sendCommand(settings.getVolumeUpCode());
        } else if (messageEvent.getPath().equals("/prog-moins")) {
            RemoteFactory.getInstance(getApplication());
            settings = RemoteFactory.getCurrentRemote();
            RemoteFactory.getInstance(getApplication());
            RemoteFactory.getCurrentRemote().load(getApplication());
            sendCommand(settings.getChannelDownCode());
        } else if (messageEvent.getPath().equals("/prog-plus")) {
            RemoteFactory.getInstance(getApplication());
            settings = RemoteFactory.getCurrentRemote();
            RemoteFactory.getInstance(getApplication());
            RemoteFactory.getCurrentRemote().load(getApplication());
            sendCommand(settings.getChannelUpCode());
        } else {
            super.onMessageReceived(messageEvent);
        }
    }

    /**
     * Le switch parsant les données accord au protocole appelé.
     */
    public void sendCommand(String key) {
        // settings is non-null only after one of the volume or channel paths has run.
        if (settings.usesInfrared())
			transmitIrCode(key);
		else
			sendHttpCommand(settings.getAddress(), key);
	}

	/**
	 * Fonction de transmission du code IR.
	 * 
	 * @param irdata
	 *            La chaine contenant les données IR
	 */
	public synchronized void transmitIrCode(String irdata) {
        // Codes without a comma are taken as space-separated hex words and converted;
        // comma-separated codes are passed as they are. A null code is ignored further down.
        if (irdata != null && !irdata.contains(",")) irdata = convertToIrCode(irdata);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			transmitWithConsumerIr(irdata);
		else
			transmitViaReflection(irdata);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void transmitWithConsumerIr(String irdata) {

		int pattern[] = null;

		if (irdata != null) {
			// The first field is the carrier frequency and the rest is the pattern. The trailing
			// comma from convertToIrCode adds no element, because split drops trailing empty
			// strings.
			String[] pairs = irdata.split(",");
			pattern = new int[pairs.length - 1];
			for (int i = 0; i < pattern.length; i++) {
				pattern[i] = Integer.parseInt(pairs[i + 1]);
			}
            ConsumerIrManager irManager = RemoteFactory.getInstance(getApplication()).getIrManager();
			try {
				// Transmit failures are only logged.
				irManager.transmit(Integer.parseInt(pairs[0]), pattern);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Before API 19 the raw string goes to the reflected transmit method; reflection failures are
	 * only logged.
	 */
	private void transmitViaReflection(String irdata) {
		if (irdata != null) {
			try {
                Object object = RemoteFactory.getInstance(getApplication()).getIrService();
				RemoteFactory.getInstance(getApplication()).getIrTransmitMethod().invoke(object, irdata);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Converti un code infrarouge écris en hexadécimal en le reformatant.
	 */
	protected String convertToIrCode(String irdata) {

		// Drops word 0, reads word 1 as the frequency, drops words 2 and 3, and converts the rest
		// from hex. For example, "0000 006D 0000 0022 0010" gives "38028,16,". Fewer than four
		// words throws.
		List<String> list = new ArrayList<String>(Arrays.asList(irdata
				.split(" ")));

		// On se débarasse du premier (osef)
		list.remove(0);

		// On récupère la fréquence qu'on lit et on la converti de
        // hexa vers decimal
		int freq = Integer.parseInt(list.remove(0), 16);

		// On supprime le des deux zéros suivant l'arrivée de la longueur
		// des données (déjà dans la list)
		list.remove(0);list.remove(0);

		// On converti le reste de longueur des données de hexa vers decimal
        for (int i = 0; i < list.size(); i++)
            list.set(i, Integer.toString(Integer.parseInt(list.get(i), 16)));

        // On ajoute en tête la fréquence porteuse calculée
        list.add(0, Integer.toString((int) (1000000.0 / (freq * 0.241246))));

		String code = "";
		for (String s : list)
			code += s + ",";

		return code;

	}

	/**
	 * Envoi la commande en HTTP.
	 * 
	 * @param args
	 *            le tableau de String indiquant l'adresse de la box, et la clé
	 *            à envoyer
	 */
	public synchronized void sendHttpCommand(final String... args) {
		// Each call starts its own thread so the network request stays off the caller's thread;
		// failures are only logged. args[0] is the address and args[1] the key.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					RemoteHttp.sendKey(args[0] + ":55000/nrc/control_0/", args[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
