/*
 * Saves, loads and deletes credentials through KeyStoreDataManager with the in-memory
 * AndroidKeyStore provider installed, and checks that saving fails without that provider. The
 * provider is added in the first test and removed after every test, so saveFailsWithoutKeyStore
 * runs without it.
 */
package com.renvalor.hr.zworkspace.keystore1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidkeystore.AndroidKeyStoreProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyStore;
import java.security.Security;

/**
 * Credentials saved, loaded and deleted with a key of the Android key store.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyStoreDataManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void removeKeyStore() {
        // The provider is removed after each test so it cannot leak into tests that expect no key
        // store.
        Security.removeProvider(AndroidKeyStoreProvider.NAME);
    }

    @Test
    public void savedCredentialsLoadBackUntilDeleted() throws Exception {
        // Security.addProvider does nothing and returns -1 when a provider of that name is already
        // installed, so any earlier instance is removed first.
        Security.removeProvider(AndroidKeyStoreProvider.NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
        KeyStoreDataManager manager = new KeyStoreDataManager();

        // The second pair, with an accented letter and quotes, checks that the text passes through
        // encryption intact and that saving again replaces the first pair.
        for (String[] pair : new String[][]{{"mario.rossi", "s3cret"}, {"anna", "pàss \"w\""}}) {
            assertTrue(manager.saveCredentials(context, pair[0], pair[1]));
            KeyStoreDataManager.Credentials loaded = manager.loadCredentials(context);
            assertEquals(pair[0], loaded.getUsername());
            assertEquals(pair[1], loaded.getPassword());
        }
        // A new manager, as after the app restarts, reads the stored text with its own IV
        assertEquals("pàss \"w\"", new KeyStoreDataManager().loadCredentials(context).getPassword());

        manager.deleteCredentials();
        KeyStore keyStore = KeyStore.getInstance(AndroidKeyStoreProvider.NAME);
        keyStore.load(null);
        // deleteCredentials is expected to drop the key under CREDENTIALS_ALIAS, after which
        // loading gives null.
        assertFalse(keyStore.containsAlias("CREDENTIALS_ALIAS"));
        assertNull(manager.loadCredentials(context));
    }

    @Test
    public void saveFailsWithoutKeyStore() {
        // With no AndroidKeyStore provider, the manager is expected to report failure by returning
        // false rather than throwing.
        assertFalse(new KeyStoreDataManager().saveCredentials(context, "mario.rossi", "s3cret"));
    }
}
