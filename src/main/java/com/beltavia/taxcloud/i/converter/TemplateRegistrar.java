package com.beltavia.taxcloud.i.converter;

import com.beltavia.taxcloud.model.AbstractModel;
import com.beltavia.taxcloud.model.MenuModel;
import com.beltavia.taxcloud.model.Template;
import com.beltavia.taxcloud.model.TemplateModel;
import com.beltavia.taxcloud.model.registry.TemplateRegistry;
import com.beltavia.taxcloud.model.registry.TemplateService;

import java.net.URL;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Loads template and menu resources from the bundle, converts them, and publishes the collected
 * registry as one TemplateService.
 */
public class TemplateRegistrar {
	private BundleContext bundleContext;

	/**
	 * Sets bundleContext.
	 * 
	 * @param _bundleContext
	 *            BundleContext _bundleContext to set
	 */
	public void setBundleContext(BundleContext _bundleContext) {
		this.bundleContext = _bundleContext;
	}

	private TemplateRegistry templates = new TemplateRegistry();
	private ServiceRegistration<TemplateService> registration;

	private String modelId;
	private String groupId;

	private List<String> resourcePaths;
	private List<String> modelResourcePaths;

	/**
	 * Sets modelId.
	 * 
	 * @param _modelId
	 *            String _modelId to set
	 */
	public void setModelId(String _modelId) {
		modelId = _modelId;
	}

	/**
	 * Sets groupId.
	 * 
	 * @param _groupId
	 *            String _groupId to set
	 */
	public void setGroupId(String _groupId) {
		groupId = _groupId;
	}

	/**
	 * Sets resourcePaths.
	 * 
	 * @param _resourcePaths
	 *            List<String> _resourcePaths to set
	 */
	public void setResourcePaths(List<String> _resourcePaths) {
		resourcePaths = _resourcePaths;
	}

	/**
	 * Sets modelResourcePaths.
	 * 
	 * @param _modelResourcePaths
	 *            List<String> _modelResourcePaths to set
	 */
	public void setModelResourcePaths(List<String> _modelResourcePaths) {
		modelResourcePaths = _modelResourcePaths;
	}

	/**
	 * Reads all configured template and model resources from the bundle and
	 * registers them as a service.
	 */
	public void load() throws Exception {
		// Either list alone is enough; only when both are null or empty is there nothing to load.
		if ((resourcePaths == null || resourcePaths.isEmpty()) && (modelResourcePaths == null || modelResourcePaths.isEmpty())) {
			throw new RuntimeException("No resources to process");
		}

		templates.setGroupId(groupId);
		TemplateConverter converter = new TemplateConverter();

		if (resourcePaths != null) {
			for (String path : resourcePaths) {
				URL url = bundleContext.getBundle().getResource(path);
				if (url == null) {
					// A missing resource aborts the load before register(), so no service is
					// published. Models added before the failure stay in the registry.
					throw new RuntimeException("No resource for path <" + path + ">");
				}
				TemplateModel tm = converter.convertTemplate(url.openStream());
				tm.setGroupId(groupId);
				addTemplate(tm);
			}
		}

		if (modelResourcePaths != null) {
			for (String modelPath : modelResourcePaths) {
				URL url = bundleContext.getBundle().getResource(modelPath);
				if (url == null) {
					throw new RuntimeException("No resource for path <" + modelPath + ">");
				}
				MenuModel mm = converter.convertMenu(url.openStream());
				mm.setGroupId(groupId);
				// An empty modelId keeps the model's own id. register() only checks for null, so
				// an empty value is still published as model.id.
				if (StringUtils.isNotEmpty(modelId)) {
					mm.setModelId(modelId);
				}
				addTemplate(mm);
			}
		}

		register();
	}

	/**
	 * Can be called more than once; later calls do nothing until a new registration exists.
	 */
	public void unregister() {
		if (registration != null) {
			registration.unregister();
			registration = null;
		}
	}

	protected void addTemplate(AbstractModel _model) {
		templates.add(_model);
	}

	protected void register() {
		Hashtable<String, String> properties = new Hashtable<String, String>();
		// Hashtable rejects null values, so groupId must be set before load().
		properties.put("group.id", groupId);
		if (modelId != null) {
			properties.put("model.id", modelId);
		}

		StringBuilder buf = new StringBuilder();
		for (Template tmodel : (List<Template>) (List) templates.getTemplates()) {
			if (buf.length() > 0) {
				buf.append(", ");
			}
			// Ids are joined with ", ", e.g. ids a and b give "a, b".
			buf.append(tmodel.getId());
		}
		properties.put("template.ids", buf.toString());
		properties.put("service.class", getClass().getCanonicalName());

		registration = bundleContext.registerService(TemplateService.class, templates, properties);
	}
}
