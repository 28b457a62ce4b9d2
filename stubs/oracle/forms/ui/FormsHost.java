// Stand-in for the Oracle Forms host, which these machines lack. It does what the host does with a bean and no more:
// creates the bean by its class name inside a VBean in a window, calls the bean's public methods by name with the
// arguments given on the command line, each on the event thread as a Forms client does, and prints each custom
// event the bean dispatches.
// Usage: FormsHost BEAN_CLASS [METHOD ARG...]...
package oracle.forms.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class FormsHost {

	public static void main(String[] args) throws Exception {
		VBean area = new VBean() {
			public void dispatchCustomEvent(CustomEvent event) {
				super.dispatchCustomEvent(event);
				System.out.println("event: " + event.getName());
			}
		};
		area.setLayout(new BorderLayout());
		final Component bean = (Component) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		area.add(bean, BorderLayout.CENTER);
		Frame frame = new Frame(args[0]);
		frame.add(area);
		frame.setSize(800, 600);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.setVisible(true);
		for (int i = 1; i < args.length;) {
			final Method method = find(bean.getClass(), args[i]);
			Class<?>[] types = method.getParameterTypes();
			final Object[] values = new Object[types.length];
			for (int k = 0; k < types.length; k++) {
				String arg = args[i + 1 + k];
				values[k] = types[k] == boolean.class ? Boolean.valueOf(arg)
						: types[k] == int.class ? Integer.valueOf(arg) : arg;
			}
			FutureTask<Object> call = new FutureTask<Object>(new Callable<Object>() {
				public Object call() throws Exception {
					return method.invoke(bean, values);
				}
			});
			EventQueue.invokeAndWait(call);
			Object result = call.get();
			System.out.println(args[i] + (method.getReturnType() == void.class ? "" : ": " + result));
			i += 1 + types.length;
		}
	}

	private static Method find(Class<?> type, String name) {
		for (Method method : type.getMethods())
			if (method.getName().equals(name))
				return method;
		throw new IllegalArgumentException("no public method " + name);
	}
}
