-- import "a.b.C" binds the Java class C to the global C; import "a.b.*" makes the classes of
-- that package known by their simple names; any other name is a Lua module (require).
local bindClass = luajava.bindClass
local packages = {"java.lang.", "java.util.", "android.view.", "android.widget.", "android.app."}

function table.find(t, value)
  for k, v in pairs(t) do
    if v == value then return k end
  end
end

function import(name)
  local package = name:match("^(.-)%*$")
  if package then
    table.insert(packages, package)
    return
  end
  local ok, class = pcall(bindClass, name)
  local value = ok and class or require(name)
  _G[name:match("([^%.%$]+)$")] = value
  return value
end

setmetatable(_G, {__index = function(t, key)
  if type(key) ~= "string" or not key:match("^%u") then return nil end
  for _, package in ipairs(packages) do
    local ok, class = pcall(bindClass, package .. key)
    if ok then
      rawset(t, key, class)
      return class
    end
  end
end})
