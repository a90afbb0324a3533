/*
 * Builds a changelog archive from several projects' Liquibase changelogs. For each other reactor
 * project that declares this plugin, it clones or pulls that project's git repository into the
 * cache directory and imports the database-changelog.xml found there into one XmlMerge. The
 * current project's own changelog is imported last, from its base directory, and the merge is then
 * saved. Any git, SCM or save problem stops the run with a MojoFailureException naming the
 * project.
 */
package tv.hd3g.mvnplugin.setupdb.repos;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.maven.model.Scm;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;

public class ReposUpdater {

	private static final String CHANGELOG_FILE_NAME = "database-changelog.xml";
	private static final String PLUGIN_KEY = "tv.hd3g.mvnplugin:setupdb";
	private static final String SCM_GIT_PREFIX = "scm:git:";

	private final MavenProject project;
	private final List<MavenProject> projects;
	private final File cacheRepository;
	private final Log log;

	public ReposUpdater(final MavenProject project, final List<MavenProject> projects, final File cacheRepository,
			final Log log) {
		this.project = project;
		this.projects = projects;
		this.cacheRepository = cacheRepository;
		this.log = log;
	}

	public void doUpdateChangelogArchive(final File archiveChangelog) throws MojoFailureException {
		final XmlMerge xmlMerge = new XmlMerge(log);

		for (final MavenProject otherProject : projects) {
			// The current project is skipped here because it is imported separately after the
			// loop; getPlugin looks up the "groupId:artifactId" key, so projects without this
			// plugin are ignored.
			if (otherProject.equals(project) || otherProject.getPlugin(PLUGIN_KEY) == null) {
				continue;
			}
			final File repository = updateRepository(otherProject);
			xmlMerge.importChangeLog(new File(repository, CHANGELOG_FILE_NAME), getSourceName(otherProject));
		}
		// Imported last and read from the working tree rather than a clone, so its changesets
		// follow those of every other project.
		xmlMerge.importChangeLog(new File(project.getBasedir(), CHANGELOG_FILE_NAME), getSourceName(project));

		try {
			xmlMerge.save(archiveChangelog);
		} catch (final IOException e) {
			throw new MojoFailureException("Can't save changelog archive " + archiveChangelog, e);
		}
		log.info("Changelog archive saved to \"" + archiveChangelog + "\"");
	}

	private File updateRepository(final MavenProject otherProject) throws MojoFailureException {
		final Scm scm = otherProject.getScm();
		if (scm == null || scm.getConnection() == null) {
			throw new MojoFailureException("No SCM connection in project " + getSourceName(otherProject));
		}
		final String url = scm.getConnection().replaceFirst("^" + SCM_GIT_PREFIX, "");
		// One clone per groupId.artifactId, e.g. "test.other", so all versions of a project share
		// the same cache folder.
		final File repository = new File(cacheRepository, otherProject.getGroupId() + "." + otherProject.getArtifactId());

		try {
			// A missing folder means a first clone; an existing one is opened as a repository and
			// pulled, so a later run picks up new commits.
			if (repository.exists() == false) {
				log.info("Clone " + url + " to \"" + repository + "\"");
				Git.cloneRepository().setURI(url).setDirectory(repository).call().close();
			} else {
				log.info("Pull \"" + repository + "\"");
				try (final Git git = Git.open(repository)) {
					// This failure is thrown inside the try but is not a GitAPIException or
					// IOException, so it passes through with its own message.
					if (git.pull().call().isSuccessful() == false) {
						throw new MojoFailureException("Can't pull \"" + repository + "\" for project "
								+ getSourceName(otherProject));
					}
				}
			}
		} catch (final GitAPIException | IOException e) {
			throw new MojoFailureException("Can't update git repository " + url + " of project "
					+ getSourceName(otherProject), e);
		}
		return repository;
	}

	/**
	 * Gives "groupId:artifactId:version", e.g. "test:other:1", used as the import source name and
	 * in error messages.
	 */
	private static String getSourceName(final MavenProject mavenProject) {
		return mavenProject.getGroupId() + ":" + mavenProject.getArtifactId() + ":" + mavenProject.getVersion();
	}

}
