/*
 * Chooses which GATT service and characteristic UUID pair to use for the current phone. It looks
 * up Build.MODEL and Build.VERSION.SDK_INT in two asset lists, checked in a fixed order, and falls
 * back to a default pair when neither list matches. The matching reads tab-separated asset lines.
 * Any read or format error is rethrown unchecked, so forDevice has no checked exception to handle.
 */
package jp.co.synonor.comm.ble;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.UUID;

final class ServerInfo {

    private static final UUID CHARACTERISTIC_PLACEHOLDER =
            UUID.fromString("273e5108-6b90-4779-83b8-b8bf1dadac35");

    private static final UUID SERVICE_PLACEHOLDER =
            UUID.fromString("273e510f-6b90-4779-83b8-b8bf1dadac35");

    private static final UUID NON_ENCRYPTED_CHARACTERISTIC_UUID =
            UUID.fromString("273e5107-6b90-4779-83b8-b8bf1dadac35");

    private static final UUID NON_ENCRYPTED_SERVICE_UUID =
            UUID.fromString("273e510e-6b90-4779-83b8-b8bf1dadac35");

    private static final UUID DEFAULT_CHARACTERISTIC_UUID =
            UUID.fromString("273e5107-6b90-4779-83b8-b8bf1dadac35");

    private static final UUID DEFAULT_SERVICE_UUID =
            UUID.fromString("273e510e-6b90-4779-83b8-b8bf1dadac35");

    /**
     * Kept under this spelling. Callers read the field by this exact name.
     */
    public final UUID servrviceUuid;

    public final UUID characteristicUuid;

    private ServerInfo(final UUID serviceUuid,
                       final UUID characteristicUuid) {
        super();
        this.servrviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
    }

    /**
     * Both asset files are read again on every call, because no result is cached.
     */
    public static ServerInfo forDevice(final Context context) {
        final String model = Build.MODEL;
        final int sdkVersion = Build.VERSION.SDK_INT;
        final AssetManager assets = context.getAssets();
        Log.d("TNTBLE", "getConnectionSpec for " + model + ", " + sdkVersion);
        // encr_bl.csv is checked first, so a device listed in both files gets the pair from this
        // branch.
        if (matchesCsv(assets, "encr_bl.csv", model, sdkVersion)) {
            return new ServerInfo(
                    SERVICE_PLACEHOLDER,
                    CHARACTERISTIC_PLACEHOLDER);
        } else if (matchesCsv(assets, "non_encr_bl.csv", model, sdkVersion)) {
            return new ServerInfo(
                    NON_ENCRYPTED_SERVICE_UUID,
                    NON_ENCRYPTED_CHARACTERISTIC_UUID);
        } else {
            return new ServerInfo(
                    DEFAULT_SERVICE_UUID,
                    DEFAULT_CHARACTERISTIC_UUID);
        }
    }

    /**
     * Returns true when some line of the asset has a first tab token equal to model and a second
     * token equal to sdkVersion. For example, the line "MODEL_X\t28" matches model "MODEL_X" on
     * SDK 28. Spaces inside a model name are allowed, because only tabs split tokens.
     */
    private static boolean matchesCsv(final AssetManager assets,
                                      final String name,
                                      final String model,
                                      final int sdkVersion) {
        try {
            boolean matching = false;
            final InputStream stream = assets.open(name);
            final BufferedReader reader =
                    new BufferedReader(new InputStreamReader(stream));
            String buffer = reader.readLine();
            // The loop stops at the first match. Lines after a match are never read, so a
            // malformed line there does not cause an error.
            while (buffer != null && !matching) {
                buffer = buffer.trim();
                final StringTokenizer tokenizer = new StringTokenizer(buffer, "\t");
                // A blank or whitespace-only line trims to zero tokens and throws here. Tokens
                // after the second are ignored.
                if (tokenizer.countTokens() < 2) {
                    throw new RuntimeException(
                            "invalid pattern format in " + name + " : content=" + buffer);
                }
                final String matchingModel = tokenizer.nextToken();
                final int matchingSdk;
                try {
                    matchingSdk = Integer.parseInt(tokenizer.nextToken());
                    // The model must match exactly, case included, and the SDK number must be
                    // equal, not a range.
                    matching = model.equals(matchingModel) && sdkVersion == matchingSdk;
                } catch (final NumberFormatException e) {
                    throw new RuntimeException(
                            "invalid pattern format in " + name + " : content=" + buffer);
                }
                buffer = reader.readLine();
            }
            stream.close();
            return matching;
        } catch (final Throwable t) {
            // Every failure is rethrown through sneakyThrow, including IOException from opening or
            // reading the asset and the RuntimeExceptions above. forDevice therefore fails instead
            // of falling back to the default pair.
            throw sneakyThrow(t);
        }
    }

    // rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
