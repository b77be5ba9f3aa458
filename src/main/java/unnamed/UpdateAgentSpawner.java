package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Shuts down the AutoUpdateAgent, installs an update patch into it and restarts it.
 * 
 */
public class UpdateAgentSpawner {
	
	 // log4j logger properties file
	public static String 	loggerPropertiesFile	= "logger.properties";
	
	/**
	 * Relative path that the constructor resolves under the configured work directory.
	 */
	private static final 	String  	channelDir 			= "ipc" + File.separator + "xmlchannel";
	private static final 	String  	fileSeparator 		= System.getProperty("file.separator");
	
	private RegistryClient 	registry;
	private Config         	config;	
    private VersionStore	versionStore;
    
    private String 			homePath;
    private String 			agentId;
    private Installer   	installer;	
    private HashMap     	patchProperties;
	private File        	channelFile;
	private Logger			logger;
    
    /**
     * Upgrades the agent: the arguments are the agent's home folder and the patch version. The
     * working directory is the agent's home, where logger.properties and version.xml are read.
     */
    public static void main(String[] args) throws Exception {
    	if (args.length < 2) {
    		System.out.println("Usage: java unnamed.UpdateAgentSpawner <agent home> <patch version>");
    		return;
    	}
    	PropertyConfigurator.configure(loggerPropertiesFile);
    	new UpdateAgentSpawner(args[0], Logger.getLogger(UpdateAgentSpawner.class)).upgrade(args[1]);
    }

    /**
     * Registers a registry client on the channel and installs the spawn patch from the builds
     * directory. A failure in any step propagates out of the constructor, and one after the
     * registration unregisters the client first.
     */
    public UpdateAgentSpawner(String path, Logger logger) throws IOException, RegistrationException, AlreadyRegisteredException {	
    	
    	homePath = new File(path).getCanonicalPath();
    	config = new Config();
		config.load(path);
		config.validate();
		agentId = config.getAgentInfo().getAgentId();
		this.logger = logger;
		
        // The registry id uses the "Uaua" prefix, while shutdownAgent unregisters the separate id
        // "aua" + agentId.
        String serviceId = "Uaua" + agentId;
        
		File currentDir		= config.getPaths().getCurrentDir();
		File workDir		= config.getPaths().getWorkDir();
		File buildDir		= new File(config.getPaths().getWorkDir(), "builds").getAbsoluteFile();
		channelFile = new File(workDir, channelDir);
		
		registry = new RegistryClient(serviceId, channelFile);
		registry.setHandler(null);
		registry.register();
		
		installer = new Installer(null);
		
		fillProperties(currentDir, workDir, buildDir);
		
		File spawnPatch = new File(buildDir, "aua-core-update-spawn.xml");
		
		try {
			installer.install(spawnPatch.getAbsolutePath(), workDir.getAbsolutePath());
		}
		catch(IOException e) {
			// no object is returned to close the registry client
			registry.close();
			throw e;
		}
		
    }
    
    /**
     * Placeholder values handed to applyPatch. The directory entries are absolute paths, and the
     * bin, cache, upgrade and downgrade entries are relative names.
     */
    private final void fillProperties(File currentDir, File workDir, File buildDir) {    	
    	this.patchProperties = new HashMap();
        this.patchProperties.put("fs", fileSeparator);
        this.patchProperties.put("dir.current", currentDir.getAbsolutePath());
        this.patchProperties.put("dir.work", workDir.getAbsolutePath());
        this.patchProperties.put("dir.build", buildDir.getAbsolutePath());
        this.patchProperties.put("dir.bin", "bin");
        this.patchProperties.put("dir.cache", "cache");
        this.patchProperties.put("dir.upgrade", "upgrade");
        this.patchProperties.put("dir.downgrade", "downgrade");
    }
    /*
     * Call this method before calling any update methods
     */
    public final boolean initVersionStore() {
		
		boolean resetFlag = false;
		
		try {
			this.versionStore = new VersionStore();
			this.versionStore.load();
		}
		catch(FileNotFoundException e) {
			resetFlag = true;
		}			
		catch(Exception e) {
			return false;
		}
		finally {
			// A missing store file is reset and loaded once more. Any other load failure, or a
			// failure during the retry, returns false.
			if (resetFlag) {
				try {
					VersionStore.reset();
					this.versionStore.load();
				}
				catch(Exception e) {
					return false;
				}
			}			
		}
		return true;
    }
    
    /*
     * Export version info to version.xml
     */
    private final void exportVersion(String currentVersion, String latestVersion) throws IOException {
	    
	    VersionRecord record 	= new VersionRecord(BuildInfo.getName(), BuildInfo.getId(), currentVersion, latestVersion);
	    // Records the change from current to latest, then marks the latest version as current
	    // before saving. A failed save is printed and thrown on.
	    this.versionStore.addRecord(record); 
	    this.versionStore.setVersion(latestVersion);
	    try{
	     	this.versionStore.save();    
	    }
	    catch(IOException e){
	    	e.printStackTrace();
	    	throw e;
	    }
    }

    public final boolean shutdownAgent() {
        String id = "aua" + agentId;   
        boolean success    = false;

        try {
            DelayTimer timer = new DelayTimer();

            try {
                if(registry.unregister(id)) {
                    // Waits about 4.5 s after a successful unregister, presumably so the agent can
                    // stop before its files are replaced.
                    timer.sleep(4500);
                    success = true;
                }
            }
            catch(RegistryException re) {
                // treated as a successful shutdown
                success = true;
            }
        }
        catch (Exception e) {
        	e.printStackTrace();
            return false;
        }
        finally {
            // Runs on every path, so the registry is always closed and nulled. Calling this method
            // a second time would then fail on the null registry.
            registry.close();
            registry = null;
        }

        return success;
    }
    
    public final void upgrade(String patchVersion) {  	    	
    	
    	logger.info("XXXXXXXXXXXXXXXXXXXXXXXX Start Up XXXXXXXXXXXXXXXXXXXXXXXX");
    	logger.info("Created AutoUpdateAgentSpawn Instance");
    	logger.info("Read in current version of AutoUpdateAgent");
    	
    	 /*
    	  * Make sure version store is ready for operation 
    	  */
        String currentVersion = null;
        String latestVersion = patchVersion;
        // A store that cannot be loaded stops the upgrade before the agent is touched.
        if (initVersionStore()) {
        	currentVersion = this.versionStore.getCurrentVersion().getVersion();
        	logger.info("Current version is " + currentVersion);       	
        } else {
        	return;
        }
               
        /* 
         * Shutdown AutoUpdateAgent        
         */
        logger.info("Try to shutdown AutoUpdateAgent");
        
    	if (shutdownAgent()) {
    		
    		logger.info("Shutdown AutoUpateAgent successfully");
    		  
    	} else {
    		logger.error("Unable to shutdown AutoUpdateAgent, now try to restart AutoUpdateAgent");
    		// When shutdown fails, the agent is restarted unchanged and no patch is applied.
    		restartAgent();    		
    		logger.info("XXXXXXXXXXXXXXXXXXXXXXX THE END XXXXXXXXXXXXXXXXXXXXXXXXXX");
    		return;	// return immediately without performing further upgrade operations
    		
    	}
    	
    	/*
    	 * Install Update patch 
    	 */    	
    	try {
    		logger.info("Try to install update patch " + latestVersion + " to current version " + currentVersion);
    		
    		// If this throws, exportVersion is skipped, so the stored version stays the current
    		// one, which the rollback messages rely on.
    		installer.applyPatch(currentVersion, latestVersion, this.patchProperties);
    		
    		logger.info("Update patch installation complete, now export new version to version.xml");
    		
    		/*
    		 *  Export new version to version.xml
    		 */
    		
    		exportVersion(currentVersion, latestVersion);    	
    		
    		logger.info("Latest version of AutoUpdateAgent " + latestVersion +" is exported to file");
    		logger.info("Now try to restart AutoUpdateAgent");
    		
    		/*
    		 * Restart AutoUpdateAgent
    		 */

    		restartAgent();
    		
    	/*
    	 * Catch InstallException: installation fail 
    	 * 
    	 * Try to rollback to last installed version
    	 */
    	} catch(InstallException ie) {
    		
    		logger.error("AutoUpdateAgent File is engaged, detail: " + ie.getMessage());
    		logger.info("Now try to roll back to current version " + versionStore.getCurrentVersion().getVersion());
        	
        	
    		// After a failed rollback the agent is deliberately not restarted.
    		if (rollback()) {
    			
    			logger.info("Rollback to current version complete successfully!");
    			
    			/*
        		 * Restart AutoUpdateAgent
        		 */
    			logger.info("Now try to restart AutoUpdateAgent");
    			restartAgent();
    			
    		} else {
			
    			logger.fatal("Failed to rollback to current version " + versionStore.getCurrentVersion().getVersion());
    			logger.error("It is NOT clean to restart AutoUpdateAgent");
    			logger.error("Please copy cached files back to the AUA_HOME folder!");
     		}
		/*
		 * Catch any unexpected exception or runtime exception
		 */
    	} catch (Exception e) {
    		
    		logger.error("AutoUpdateAgentSpawn Instance encounter unexpected exception during upgrade");
    		logger.error("Detail: " + e.getMessage());
    		logger.error("It is NOT clean to restart AutoUpdateAgent");
    		logger.error("Please copy cached files back to the AUA_HOME folder!");
    		
    	}
    	
    	logger.info("XXXXXXXXXXXXXXXXXXXXXXX THE END XXXXXXXXXXXXXXXXXXXXXXXXXX");
    }
    
    /*
     * Restarts AutoUpdateAgent through the installer
     */
    public final void restartAgent() {
    	try {
    		installer.restart();
    		logger.info("AutoUpdateAgent is restarted");
    	} catch (Exception e) {
    		logger.error("Exception raised when restarting AutoUpdateAgent, detail: " + e.getMessage());
		}
    }
    
    /*
     * Restores the current version through the installer
     */
    public final boolean rollback() {
    	try {
    		installer.restore(null);
    		return true;
    	} catch (Exception e) {
    			logger.error("Exception raised when trying to roll back AutoUpdateAgent");
    			logger.error("Detail: " + e.getMessage());
    			return false;
		}
		
	} 
}
