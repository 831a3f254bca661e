/*
 * Checks that DvrFile.isAvi accepts the upper-case type name under a Turkish default locale, where
 * locale-aware lowercasing turns "I" into a dotless ı.
 */
package com.bd.dvrkit;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Locale;

public class DvrFileTest {

    @Test
    public void upperCaseAviIsAviInATurkishLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            DvrFile file = new DvrFile();
            file.typeName = "AVI";
            assertTrue(file.isAvi());
        } finally {
            // Restored in finally so later tests in the same JVM get the usual locale even when
            // the assertion fails.
            Locale.setDefault(locale);
        }
    }
}
