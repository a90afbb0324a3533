/*
 * Maven goal "archive": builds a ReposUpdater from the inherited project settings and logger, then
 * has it update the changelog archive from archiveChangelog.
 */
package tv.hd3g.mvnplugin.setupdb;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;

import tv.hd3g.mvnplugin.setupdb.repos.ReposUpdater;

@Mojo(name = "archive")
public class ArchiveMojo extends BaseMojo {

	/**
	 * A fresh updater is built on every call, so no updater state carries over between executions.
	 */
	public void execute() throws MojoExecutionException, MojoFailureException {
		ReposUpdater updater = new ReposUpdater(project, projects, cacheRepository, getLog());
		updater.doUpdateChangelogArchive(archiveChangelog);
	}

}
