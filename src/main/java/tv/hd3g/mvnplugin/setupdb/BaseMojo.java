/*
 * Holds the inputs that Maven injects into the plugin's goals: the current project, the reactor's
 * project list, a cache directory and the path of the merged changelog archive; subclasses read
 * these protected fields directly.
 */
package tv.hd3g.mvnplugin.setupdb;

import java.io.File;
import java.util.List;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

/**
 * Inputs of the goals, injected by Maven.
 */
public abstract class BaseMojo extends AbstractMojo {

	@Parameter(defaultValue = "${project}", readonly = true)
	protected MavenProject project;

	@Parameter(defaultValue = "${reactorProjects}", readonly = true)
	protected List<MavenProject> projects;

	/**
	 * Defaults to a folder under the user's home, outside the build directory, so its content
	 * outlives a clean.
	 */
	@Parameter(property = "cacheRepository", defaultValue = "${user.home}/.setupdb-cache")
	protected File cacheRepository;

	@Parameter(property = "archiveChangelog", defaultValue = "${project.build.directory}/database-changelog-archive.xml")
	protected File archiveChangelog;

}
