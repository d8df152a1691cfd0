package tvgame.gamebase;

import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The saved account's password in the user_record preferences, for the automatic login: sealed
 * (AES-GCM) under userPwdSealed with a key the Android key store keeps, never in clear. A password
 * saved in clear under userPwd (before sealing, or on Android 5, whose key store has no AES keys)
 * is still read.
 */
final class SavedPassword
{
  static final String SEALED = "userPwdSealed";
  private static final String ALIAS = "user_record";

  private SavedPassword()
  {
  }

  /** Puts the password into the editor sealed, in place of a clear one; before Android 6 in clear, as before. */
  static void put(SharedPreferences.Editor editor, String password)
  {
    if (Build.VERSION.SDK_INT < 23) {
      editor.putString("userPwd", password);
      return;
    }
    editor.remove("userPwd").remove(SEALED);
    try {
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, key());
      byte[] sealed = cipher.doFinal(password.getBytes("utf-8"));
      editor.putString(SEALED, Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
          + Base64.encodeToString(sealed, Base64.NO_WRAP));
    } catch (Exception e) {
      System.out.println(e.toString());
    }
  }

  /** The saved password, or def if none is saved or its key is gone (a restored backup). */
  static String get(SharedPreferences prefs, String def)
  {
    String sealed = prefs.getString(SEALED, null);
    if (sealed == null) {
      return prefs.getString("userPwd", def);
    }
    try {
      String[] parts = sealed.split(":");
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
      return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), "utf-8");
    } catch (Exception e) {
      System.out.println(e.toString());
      return def;
    }
  }

  private static Key key() throws Exception
  {
    KeyStore store = KeyStore.getInstance("AndroidKeyStore");
    store.load(null);
    Key key = store.getKey(ALIAS, null);
    if (key == null) {
      KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
      generator.init(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
          .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
          .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
          .build());
      key = generator.generateKey();
    }
    return key;
  }
}
