/*
 * Runs ArchiveMojo end to end in a temporary folder. Each test gets a "current" project whose
 * changelog includes a sub file, and an "other" project listed first in the reactor. One test
 * turns "other" into a local git repository and checks the order and content of the archive after
 * a clone and after a pull; the other checks the failures for a missing SCM connection and a
 * missing included file.
 */
package tv.hd3g.mvnplugin.setupdb;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.apache.maven.model.Plugin;
import org.apache.maven.model.Scm;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;
import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveMojoTest {

	@TempDir
	File dir;
	ArchiveMojo mojo;
	MavenProject other;

	/**
	 * Wraps the content in a Liquibase-namespaced root element and creates parent folders first,
	 * so nested paths such as "sub/included.xml" can be written.
	 */
	static void writeChangelog(final File file, final String content) throws IOException {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), "<databaseChangeLog xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\">"
				+ content + "</databaseChangeLog>");
	}

	/**
	 * Setting the pom file makes the project's base directory its parent folder; the added plugin
	 * gives the "tv.hd3g.mvnplugin:setupdb" key that makes a project eligible for archiving.
	 */
	static MavenProject makeProject(final String artifactId, final File basedir) {
		final MavenProject mavenProject = new MavenProject();
		mavenProject.setGroupId("test");
		mavenProject.setArtifactId(artifactId);
		mavenProject.setVersion("1");
		mavenProject.setFile(new File(basedir, "pom.xml"));
		final Plugin plugin = new Plugin();
		plugin.setGroupId("tv.hd3g.mvnplugin");
		plugin.setArtifactId("setupdb");
		mavenProject.getBuild().addPlugin(plugin);
		return mavenProject;
	}

	@BeforeEach
	void init() throws IOException {
		final File current = new File(dir, "current");
		writeChangelog(new File(current, "database-changelog.xml"),
				"<changeSet id=\"current1\"/><include file=\"sub/included.xml\" relativeToChangelogFile=\"true\"/>");
		writeChangelog(new File(current, "sub/included.xml"), "<changeSet id=\"included1\"/>");
		other = makeProject("other", new File(dir, "other"));

		mojo = new ArchiveMojo();
		mojo.project = makeProject("current", current);
		// "other" comes first, so its changesets are expected to precede the current project's in
		// the archive.
		mojo.projects = List.of(other, mojo.project);
		mojo.cacheRepository = new File(dir, "cache");
		mojo.archiveChangelog = new File(dir, "target/archive.xml");
	}

	void commitOtherChangelog(final Git git, final String content) throws Exception {
		writeChangelog(new File(dir, "other/database-changelog.xml"), content);
		git.add().addFilepattern("database-changelog.xml").call();
		git.commit().setMessage(content).call();
	}

	@Test
	void testExecute() throws Exception {
		try (final Git git = Git.init().setDirectory(new File(dir, "other")).call()) {
			commitOtherChangelog(git, "<changeSet id=\"other1\"/>");
			final Scm scm = new Scm();
			scm.setConnection("scm:git:file://" + new File(dir, "other").getAbsolutePath());
			other.setScm(scm);

			mojo.execute();
			final String archive = Files.readString(mojo.archiveChangelog.toPath());
			// Other projects' changesets come first, the included file's changesets appear after
			// the including changelog's, and no include element is left in the archive.
			assertTrue(archive.indexOf("other1") < archive.indexOf("current1"));
			assertTrue(archive.indexOf("current1") < archive.indexOf("included1"));
			assertFalse(archive.contains("<include"));

			// The cache clone exists now, so this second run takes the pull path and must see the
			// new commit.
			commitOtherChangelog(git, "<changeSet id=\"other2\"/>");
			mojo.execute();
			assertTrue(Files.readString(mojo.archiveChangelog.toPath()).contains("other2"));
		}
	}

	@Test
	void testExecuteErrors() throws IOException {
		// "other" has no SCM here, so the run fails and the message names it by its source name.
		final MojoFailureException e = assertThrows(MojoFailureException.class, mojo::execute);
		assertTrue(e.getMessage().contains("test:other:1"));

		// With only the current project and its included file deleted, the mojo is expected to
		// raise IllegalAccessError.
		mojo.projects = List.of(mojo.project);
		Files.delete(new File(dir, "current/sub/included.xml").toPath());
		assertThrows(IllegalAccessError.class, mojo::execute);
	}

}
