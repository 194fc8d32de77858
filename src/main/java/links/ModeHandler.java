/*
 * Implements several small callback interfaces in one class, and the int mode chosen at
 * construction decides what most of them do. Depending on mode, a method picks a container type,
 * how a buffer is read, which thread name pattern a new executor gets, or whether values come from
 * a FlagSource or a FieldSource. Callers must pass arguments of the type each mode casts to, or a
 * ClassCastException follows.
 */
package links;

import android.os.Bundle;

import check.Condition;

import com.applovin.exoplayer2.l.b0;
import com.google.firebase.components.ComponentRegistrar;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrarProcessor;

import construction.InstanceConstructor;

import filter.ObjectFilter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import toc.TableOfContentsSheet;

import transport.BufferReader;
import transport.PortSource;
import transport.ReadBuffer;
import transport.SharedResource;
import transport.ThreadFactories;
import transport.TransportOption;

import kotlin.jvm.internal.Intrinsics;

import values.FieldSource;
import values.FlagSource;
import values.ValueReader;

import wrappers.NamedComponentFactory;

// One class serving several small interfaces; mode selects the behaviour.
public final class ModeHandler implements ComponentRegistrarProcessor, InstanceConstructor, ObjectFilter, ValueReader, PortSource, TransportOption, SharedResource, BufferReader, Condition {
	public static ModeHandler instance;
	/**
	 * Read by most methods on every call; public and not final, so changing it later changes what
	 * the same instance does.
	 */
	public int mode;

	public ModeHandler() {
		// Mode 5 matches no case below, so every method takes its default branch; for example,
		// createContainer returns a LinkedHashMap.
		this.mode = 5;
	}

	public static TableOfContentsSheet newInstance(List links) {
		Intrinsics.checkNotNullParameter(links, "links");
		TableOfContentsSheet tableOfContentsBottomSheetDialogFragment = new TableOfContentsSheet();
		Bundle args = new Bundle();
		// Bundle.putParcelableArrayList needs an ArrayList, so any other List is first copied into
		// a new one.
		if (links instanceof ArrayList) {
			args.putParcelableArrayList("links", (ArrayList) links);
		} else {
			args.putParcelableArrayList("links", new ArrayList(links));
		}
		tableOfContentsBottomSheetDialogFragment.setArguments(args);
		return tableOfContentsBottomSheetDialogFragment;
	}

	@Override
	public final List processRegistrar(ComponentRegistrar componentRegistrar) {
		List list = new ArrayList<>();
		// Order is kept; only components with a non-null name are replaced, with their factory
		// wrapped in a NamedComponentFactory, and unnamed ones pass through as they are.
		for (Component component : componentRegistrar.getComponents()) {
			String name = component.getName();
			if (name != null) {
				NamedComponentFactory factory = new NamedComponentFactory(name, component, 1);
				component = component.withFactory(factory);
			}
			list.add(component);
		}
		return list;
	}

	@Override
	public final void release(Object executor) {
		switch (this.mode) {
			case 22:
				((ExecutorService) executor).shutdown();
				break;
			default:
				((ExecutorService) executor).shutdown();
				break;
		}
	}

	@Override
	public final int readInto(ReadBuffer buffer, int length, Object target, int offset) throws IOException {
		switch (this.mode) {
			case 19:
				// Mode 19 ignores length, target and offset and returns the one unsigned byte it
				// read, from 0 to 255.
				return buffer.readUnsignedByte();
			case 20:
				// Mode 20 fills target from offset and returns the next free position; for
				// example, offset 4 and length 10 give 14.
				buffer.readBytes(offset, (byte[]) target, length);
				return offset + length;
			default:
				// Any other mode sends length bytes to target, which must be an OutputStream, and
				// returns 0.
				buffer.copyTo((OutputStream) target, length);
				return 0;
		}
	}

	@Override
	public final Object create() {
		// Each call makes a new cached thread pool; mode 22 gets the first thread name pattern and
		// every other mode gets the second.
		switch (this.mode) {
			case 22:
				switch (this.mode) {
					case 22:
						return Executors.newCachedThreadPool(ThreadFactories.named("grpc-default-executor-%d"));
					default:
						return Executors.newCachedThreadPool(ThreadFactories.named("grpc-okhttp-%d"));
				}
			default:
				switch (this.mode) {
					case 22:
						return Executors.newCachedThreadPool(ThreadFactories.named("grpc-default-executor-%d"));
					default:
						return Executors.newCachedThreadPool(ThreadFactories.named("grpc-okhttp-%d"));
				}
		}
	}

	@Override
	public final Object createContainer() {
		// Each call returns a new empty container: an insertion-ordered set, a list or a
		// concurrent map for modes 1 to 3, and an insertion-ordered map otherwise.
		switch (this.mode) {
			case 1:
				return new LinkedHashSet();
			case 2:
				return new ArrayList();
			case 3:
				return new ConcurrentHashMap();
			default:
				return new LinkedHashMap();
		}
	}

	@Override
	public final boolean getFlag(Object item) {
		// Mode 17, which the Object constructor sets, reads item as a FlagSource; any other mode
		// reads it as a FieldSource.
		switch (this.mode) {
			case 17:
				return ((FlagSource) item).flag();
			default:
				return ((FieldSource) item).isSet();
		}
	}

	@Override
	public final int getCount(Object item) {
		switch (this.mode) {
			case 17:
				return ((FlagSource) item).count();
			default:
				return ((FieldSource) item).size();
		}
	}

	@Override
	public final int getDefaultPort() {
		return 443;
	}

	@Override
	public final boolean test(Object item) {
		// The item is never inspected: mode 25 rejects everything and every other mode accepts
		// everything.
		if (this.mode == 25) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		switch (this.mode) {
			case 16:
				return "service config is unused";
			case 22:
				return "grpc-default-executor";
			default:
				return super.toString();
		}
	}

	public ModeHandler(int mode) {
		this.mode = mode;
	}

	public ModeHandler(b0 source) {
		this(18);
	}

	// Kinds outside 9..15 and 27..29 fall back to 8.
	public ModeHandler(int i, int ignored) {
		// For example, i = 12 or 28 becomes the mode, while i = 20 or 3 becomes 8; the second
		// argument is never read.
		this((i < 9 || i > 15) && (i < 27 || i > 29) ? 8 : i);
	}

	public ModeHandler(Object value) {
		// The value is discarded; the constructor only fixes mode 17.
		this(17);
	}
}
