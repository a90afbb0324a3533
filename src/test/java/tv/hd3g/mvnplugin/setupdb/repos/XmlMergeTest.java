/*
 * Checks that XmlMerge.addChangelog followed by save keeps a changeset and rewrites a relative
 * include: the include's file becomes the path joined with the changelog's folder, and the
 * relativeToChangelogFile attribute is dropped.
 */
package tv.hd3g.mvnplugin.setupdb.repos;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.maven.plugin.logging.SystemStreamLog;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlMergeTest {

	@TempDir
	File dir;

	@Test
	void testAddChangelog() throws Exception {
		final File changelog = new File(dir, "database-changelog.xml");
		Files.writeString(changelog.toPath(), "<databaseChangeLog><changeSet id=\"cs1\"/>"
				+ "<include file=\"included.xml\" relativeToChangelogFile=\"true\"/></databaseChangeLog>");
		Files.writeString(new File(dir, "included.xml").toPath(), "<databaseChangeLog/>");
		final File target = new File(dir, "target/merged.xml");

		final XmlMerge xmlMerge = new XmlMerge(new SystemStreamLog());
		xmlMerge.addChangelog(changelog);
		xmlMerge.save(target);

		final String merged = Files.readString(target.toPath());
		assertTrue(merged.contains("cs1"));
		// Backslashes are turned into forward slashes so the expected path matches on every
		// platform.
		assertTrue(merged.contains("file=\"" + new File(dir, "included.xml").getPath().replace('\\', '/') + "\""));
		assertFalse(merged.contains("relativeToChangelogFile"));
	}

}
