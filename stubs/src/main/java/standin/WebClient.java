/*
 * Stands in for the Web Client host on the command line: it runs the given calls in one session
 * and prints each result.
 */
package standin;

import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.query.DataServiceExtensionRegistry;
import com.vmware.vise.data.query.PropertyRequestSpec;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.security.ClientSessionEndListener;
import com.vmware.vise.usersession.UserSessionService;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Stand-in for the vSphere Web Client, the host of this bundle. It puts its three services into a
 * parent context, loads the bundle's context from the classpath, carries out the calls given on
 * its command line in one user session, as the Web Client's UI would, printing each result as
 * JSON, and then ends the session.
 * A call is "BEAN METHOD [JSON argument ...]", or a data query "properties PROPERTY[,PROPERTY...]
 * OBJECT_UID ..."; calls are separated by a ";" argument.
 */
public class WebClient {
	private static final ObjectMapper om = new ObjectMapper();

	/** The bundle's context, with the host's services in its parent. */
	public static ClassPathXmlApplicationContext start() {
		GenericApplicationContext host = new GenericApplicationContext();
		host.registerBean("userSessionService", UserSessionService.class);
		host.registerBean("vimObjectReferenceService", VimObjectReferenceService.class);
		host.registerBean("dataServiceExtensionRegistry", DataServiceExtensionRegistry.class);
		host.refresh();
		return new ClassPathXmlApplicationContext(new String[] { "META-INF/spring/bundle-context.xml" }, host);
	}

	/** Carries out one call; a data query gives its ResultSet. */
	public static Object call(ClassPathXmlApplicationContext bundle, List<String> call) throws Exception {
		if (call.get(0).equals("properties")) {
			PropertySpec propertySpec = new PropertySpec();
			propertySpec.propertyNames = call.get(1).split(",");
			PropertyRequestSpec request = new PropertyRequestSpec();
			request.properties = new PropertySpec[] { propertySpec };
			request.objects = call.subList(2, call.size()).toArray();
			String type = bundle.getBean(VimObjectReferenceService.class).getResourceObjectType(request.objects[0]);
			return bundle.getBean(DataServiceExtensionRegistry.class).getAdapter(type, propertySpec.propertyNames)
					.getProperties(request);
		}
		Object bean = bundle.getBean(call.get(0));
		for (Method method : bean.getClass().getMethods()) {
			if (method.getName().equals(call.get(1)) && method.getParameterCount() == call.size() - 2) {
				Object[] args = new Object[method.getParameterCount()];
				for (int i = 0; i < args.length; i++) {
					args[i] = om.readValue(call.get(i + 2), method.getParameterTypes()[i]);
				}
				try {
					return method.invoke(bean, args);
				} catch (InvocationTargetException e) {
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(call.get(0) + "." + call.get(1) + " with " + (call.size() - 2) + " arguments");
	}

	public static void main(String[] args) throws Exception {
		int exitCode = 0;
		try (ClassPathXmlApplicationContext bundle = start()) {
			List<String> calls = new ArrayList<String>(Arrays.asList(args));
			calls.add(";");
			List<String> call = new ArrayList<String>();
			for (String arg : calls) {
				if (!arg.equals(";")) {
					call.add(arg);
					continue;
				}
				if (call.isEmpty()) {
					continue;
				}
				try {
					Object result = call(bundle, call);
					if (result instanceof ResultSet && ((ResultSet) result).error != null) {
						System.out.println("error: " + ((ResultSet) result).error);
					} else {
						System.out.println(om.writeValueAsString(result instanceof ResultSet ? ((ResultSet) result).items : result));
					}
				} catch (Exception e) {
					System.out.println("failed: " + e.getMessage());
					exitCode = 1;
					break;
				}
				call.clear();
			}
			String clientId = bundle.getBean(UserSessionService.class).getUserSession().clientId;
			// A real Web Client calls sessionEnded when a user's session ends. Here every listener
			// is told once, with the one session's client id, after the last call or the first
			// failure.
			for (ClientSessionEndListener listener : bundle.getBeansOfType(ClientSessionEndListener.class).values()) {
				listener.sessionEnded(clientId);
				System.err.println("Session " + clientId + " ended for " + listener.getClass().getSimpleName());
			}
		}
		System.exit(exitCode);
	}
}
