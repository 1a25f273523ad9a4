package com.cyvonor.configuration;

import java.util.Map;

/**
 * Something that holds named sections: the configuration itself or a section.
 */
public interface ISectionContainer {

  String getName();

  /**
   * Creates a new section under this container, replacing any section of the same name.
   */
  ISection createSection(String name);

  /**
   * @return The section of that name, or null.
   */
  ISection getSection(String name);

  /**
   * @return The sections by name, in the order they were added.
   */
  Map getSections();

  /**
   * Sections are keyed by name. An existing section of that name is replaced and keeps its place
   * in the order.
   */
  void addSection(ISection section);
}
