// Stand-in for a Bukkit server (not Bukkit, not Minecraft): it loads one plug-in from its plugin.yml, keeps the players,
// worlds, commands, events and ticks that the plug-in uses, and its console (main) plays the server from typed lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private static final long TICK_NANOS = 50_000_000L;
	private static final String END = new String("end of input");

	private final File folder;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Command> commands = new HashMap<>();
	private final Map<String, Player> online = new LinkedHashMap<>();
	private final Map<UUID, String> names = new HashMap<>();
	private final Map<String, World> worlds = new HashMap<>();
	private final Set<String> ops = new HashSet<>();
	private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
	private final List<String> consoleMessages = new ArrayList<>();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			consoleMessages.add(message);
			System.out.println("[console] " + message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};
	private long ticks;

	/** A server whose plug-ins keep their data under folder/plugins/; it becomes the one Bukkit's calls go to. */
	public Server(File folder) {
		this.folder = folder;
		worlds.put("world", new World("world"));
		Bukkit.setServer(this);
	}

	/** The UUID a player of that name has, as on a server in offline mode. */
	public static UUID uuidOf(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	/** Reads plugin.yml from the loader, declares its commands, creates its main class and enables it. */
	@SuppressWarnings("unchecked")
	public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		for (Map.Entry<String, Map<String, Object>> declared : ((Map<String, Map<String, Object>>) description.get("commands")).entrySet()) {
			Command command = new Command();
			commands.put(declared.getKey().toLowerCase(), command);
			if (declared.getValue() != null && declared.getValue().get("aliases") instanceof List<?> aliases) {
				for (Object alias : aliases) {
					commands.put(alias.toString().toLowerCase(), command);
				}
			}
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins/" + description.get("name")));
		plugin.onEnable();
		return plugin;
	}

	public Command getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public List<String> getConsoleMessages() {
		return consoleMessages;
	}

	/** Logs a player in at world 0 64 0. */
	public Player join(String name) {
		Player player = new Player(this, name, new Location(getWorld("world"), 0, 64, 0, 0, 0));
		online.put(name.toLowerCase(), player);
		names.put(player.getUniqueId(), name);
		System.out.println("* " + name + " joined");
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	public void quit(String name) {
		online.remove(name.toLowerCase());
		System.out.println("* " + name + " left");
	}

	public void op(String name) {
		ops.add(name.toLowerCase());
	}

	public boolean isOp(String name) {
		return ops.contains(name.toLowerCase());
	}

	public Collection<Player> getOnlinePlayers() {
		return List.copyOf(online.values());
	}

	public Player getPlayer(String name) {
		return online.get(name.toLowerCase());
	}

	public Player getPlayer(UUID uuid) {
		String name = names.get(uuid);
		return name == null ? null : getPlayer(name);
	}

	/** The online player itself, else an offline player with the UUID that name has. */
	public OfflinePlayer getOfflinePlayer(String name) {
		Player player = getPlayer(name);
		return player != null ? player : new OfflinePlayer(name, uuidOf(name));
	}

	public OfflinePlayer getOfflinePlayer(UUID uuid) {
		Player player = getPlayer(uuid);
		return player != null ? player : new OfflinePlayer(names.get(uuid), uuid);
	}

	/** Runs a command line (without its slash) as the sender; an executor's exception is reported and the server goes on. */
	public void dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split("\\s+");
		Command command = getPluginCommand(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			e.printStackTrace();
			sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
		}
	}

	/** The player says a line: unless a listener cancels it, every online player gets it in the event's format. */
	public void chat(Player player, String message) {
		PlayerChatEvent event = new PlayerChatEvent(player, message);
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			for (Player other : getOnlinePlayers()) {
				other.sendMessage(String.format(event.getFormat(), player.getName(), message));
			}
		}
	}

	public void move(Player player, Location to) {
		pluginManager.callEvent(new PlayerMoveEvent(player, player.getLocation(), to));
		player.teleport(to);
	}

	/** A hit by a player, or an arrow: unless a listener cancels it, the target loses 2 health. */
	public void damage(Entity damager, Player target) {
		EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, target);
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			target.damage(2);
		}
	}

	public void schedule(Runnable task, long delay, long period) {
		tasks.put(task, new long[] {ticks + delay, period});
	}

	public void cancel(Runnable task) {
		tasks.remove(task);
	}

	/** Runs that many ticks, each running the tasks due then; a task that throws is reported and keeps its place. */
	public void tick(int count) {
		for (int i = 0; i < count; i++) {
			ticks++;
			for (Map.Entry<Runnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
				if (tasks.containsKey(task.getKey()) && task.getValue()[0] <= ticks) {
					task.getValue()[0] += task.getValue()[1];
					try {
						task.getKey().run();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/** One typed console line: join/quit/op NAME, console /COMMAND, or NAME followed by /COMMAND, say, move, hit or shoot. */
	public void handle(String line) {
		String[] words = line.trim().split("\\s+");
		String rest = line.trim().substring(words[0].length()).trim();
		switch (words[0]) {
		case "join" -> join(rest);
		case "quit" -> quit(rest);
		case "op" -> op(rest);
		case "console" -> dispatch(console, rest.substring(1));
		default -> {
			Player player = getPlayer(words[0]);
			if (player == null) {
				System.out.println("* " + words[0] + " is not online");
			} else if (rest.startsWith("/")) {
				dispatch(player, rest.substring(1));
			} else if (words[1].equals("say")) {
				chat(player, rest.substring(3).trim());
			} else if (words[1].equals("move")) {
				World world = words.length > 5 ? worlds.computeIfAbsent(words[5], World::new) : player.getWorld();
				move(player, new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
						Double.parseDouble(words[4]), player.getLocation().getYaw(), player.getLocation().getPitch()));
			} else if (words[1].equals("hit")) {
				damage(player, getPlayer(words[2]));
			} else if (words[1].equals("shoot")) {
				damage(new Arrow(player), getPlayer(words[2]));
			} else {
				System.out.println("* unknown line: " + line);
			}
		}
		}
	}

	/** The console: loads the plug-in jars named, then plays the lines of standard input at 20 ticks a second. */
	public static void main(String[] args) throws Exception {
		URL[] jars = new URL[args.length];
		for (int i = 0; i < args.length; i++) {
			jars[i] = new File(args[i]).toURI().toURL();
		}
		Server server = new Server(new File("."));
		server.loadPlugin(new URLClassLoader(jars, Server.class.getClassLoader()));
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add(END);
		});
		reader.setDaemon(true);
		reader.start();
		long resumeAt = 0, next = System.nanoTime();
		while (true) {
			long left = next - System.nanoTime();
			if (left <= 0) {
				server.tick(1);
				next += TICK_NANOS;
				continue;
			}
			if (server.ticks < resumeAt) {
				TimeUnit.NANOSECONDS.sleep(left);
				continue;
			}
			String line = lines.poll(left, TimeUnit.NANOSECONDS);
			if (line == END) {
				return;
			}
			if (line == null || line.isBlank()) {
				continue;
			}
			try {
				String[] words = line.trim().split("\\s+");
				if (words[0].equals("wait")) {
					resumeAt = server.ticks + Math.round(20 * Double.parseDouble(words[1]));
				} else {
					server.handle(line);
				}
			} catch (RuntimeException e) {
				System.out.println("* cannot read: " + line);
			}
		}
	}
}
