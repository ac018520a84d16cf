package net.obmetra.zdravo.habitizer_library.strategies.model;

import java.util.List;
import java.util.Map;

public interface LoadGoalsGroupStrategy {

  List<Map<String, Object>> load();

}
